package com.syviNia.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.syviNia.adp.work.EScanAntivirusMainActivity;
import com.syviNia.adp.work.R;
import com.syviNia.login.Login;
import com.syviNia.smsncallFilter.callnsmsBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** The licence state on a later start, and the expiry alarm. */
@RunWith(RobolectricTestRunner.class)
public class LicenceStatesTest {

	private Application app;
	private long now;

	@Before
	public void firstRun() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FirstRun.accept();
		now = System.currentTimeMillis();
	}

	private Activity start() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(License.class, main).setup().get();
	}

	@Test
	public void aValidLicenceOpensLogin() {
		FirstRun.enrolled(app, now + 30 * FirstRun.DAY, now - FirstRun.DAY, false);
		Activity license = start();
		assertEquals(Login.class.getName(), shadowOf(license).getNextStartedActivity().getComponent().getClassName());
		assertTrue(license.isFinishing());
	}

	@Test
	public void anExpiredLicenceReachesTheDashboardWithTheExpiryShown() {
		FirstRun.enrolled(app, now - FirstRun.DAY, now - 40 * FirstRun.DAY, false);
		Intent login = shadowOf(start()).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		Intent main = shadowOf(Robolectric.buildActivity(Login.class, login).setup().get()).getNextStartedActivity();
		Activity dashboard = Robolectric.buildActivity(EScanAntivirusMainActivity.class, main).setup().get();
		TextView error = (TextView) dashboard.findViewById(R.id.tvLicError);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(app.getString(R.string.license_key_expired), error.getText().toString());
	}

	@Test
	public void aDeviceTimeBeforeTheInstallAndASuspendedLicenceStopAtTheLicenceScreen() {
		FirstRun.enrolled(app, now + 30 * FirstRun.DAY, now + FirstRun.DAY, false);
		Activity license = start();
		assertEquals(app.getString(R.string.device_time_has_been_change_please_correct_the_time_and_try_again_),
				firstText(license));
		assertEquals(View.GONE, license.findViewById(R.id.btn_activate).getVisibility());
		assertEquals(null, shadowOf(license).getNextStartedActivity());

		FirstRun.enrolled(app, now + 30 * FirstRun.DAY, now - FirstRun.DAY, true);
		license = start();
		TextView reason = (TextView) license.findViewById(R.id.tvNotRegistered);
		assertEquals(View.VISIBLE, reason.getVisibility());
		assertEquals(app.getString(R.string.your_license_is_suspended), reason.getText().toString());
		assertEquals(View.GONE, license.findViewById(R.id.btn_freeTrial).getVisibility());
		assertEquals(null, shadowOf(license).getNextStartedActivity());
	}

	@Test
	public void theExpiryAlarmBlocksTheAppAndThePopupTellsTheLicenceHasExpired() throws Exception {
		FirstRun.enrolled(app, now + FirstRun.DAY, now - FirstRun.DAY, false);
		// The alarms that the enrolment (RegistrationJava) leaves for the expiry.
		new RemainingTime(app).setAlarm(now + FirstRun.DAY, now + FirstRun.DAY);
		FirstRun.enrolled(app, now - 1000, now - FirstRun.DAY, false);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		Intent popup = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			if (shadowOf(alarm.operation).isBroadcastIntent()) {
				alarm.operation.send();
			} else if (shadowOf(alarm.operation).isActivityIntent()) {
				popup = shadowOf(alarm.operation).getSavedIntent();
			}
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertTrue(EscanEncoder.androidDecode(
				PreferenceManager.getDefaultSharedPreferences(app).getString("khe", null)).equalsIgnoreCase("true"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, callnsmsBroadcastReceiver.class)));
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size() > 0);

		Activity expired = Robolectric.buildActivity(RegistrationExpiredPopUp.class, popup).setup().get();
		assertEquals(app.getString(R.string.license_has_expired),
				((TextView) expired.findViewById(R.id.tvMessage)).getText().toString());
	}

	private static String firstText(Activity license) {
		android.view.ViewGroup middle = (android.view.ViewGroup) license.findViewById(R.id.middelLayout);
		return ((TextView) ((android.view.ViewGroup) middle.getChildAt(0)).getChildAt(0)).getText().toString();
	}
}

package com.syviNia.license;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.syviNia.adp.work.R;

import org.robolectric.Robolectric;

/** Brings a test behind the licence check: the first run as the launcher's Accept does it, then the
 * prefs that a finished enrolment leaves (expiry, install time, suspension, registered). */
public final class FirstRun {

	public static final long DAY = 86400000L;

	private FirstRun() {
	}

	public static void accept() throws InterruptedException {
		Activity license = Robolectric.buildActivity(License.class).setup().get();
		license.findViewById(R.id.btn_activate).performClick();
		for (long end = System.currentTimeMillis() + 20000; shadowOf(license).getNextStartedActivity() == null
				&& System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void enrolled(android.content.Context context, long expiry, long installed, boolean suspended) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(RegistrationJava.IS_REGISTER_ON_LOCAL_SERVER, true)
				.putString("csfs", EscanEncoder.androidEncode(String.valueOf(expiry)))
				.putString("itfs", EscanEncoder.androidEncode(String.valueOf(installed)))
				.putBoolean("kisl", suspended)
				.commit();
	}
}

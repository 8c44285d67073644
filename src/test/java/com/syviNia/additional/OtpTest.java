package com.syviNia.additional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.communication.Enrolled;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtpTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private SharedPreferences pref;

	@Before
	public void enrolled() {
		pref = Enrolled.device(10443);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
	}

	private String enter(String otp) {
		Activity screen = Robolectric.buildActivity(OtpVerification.class).setup().get();
		((EditText) screen.findViewById(R.id.et_key)).setText(otp);
		screen.findViewById(R.id.btn_activate).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The OTP screen uses License's layout but none of its licence buttons, whose handlers only License has. */
	@Test
	public void theOtpScreenOffersNoLicenceButtons() {
		Activity screen = Robolectric.buildActivity(OtpVerification.class).setup().get();
		for (int id : new int[] { R.id.tvFreeTrialDescription, R.id.btn_freeTrial, R.id.tvLicenseKeyHeader,
				R.id.btn_licenseKey, R.id.tvPurchaseKeyOL, R.id.btn_purchaseOnline }) {
			assertEquals(View.GONE, screen.findViewById(id).getVisibility());
		}
	}

	@Test
	public void aWrongOrUsedOtpIsRefused() {
		assertEquals("Incorrect Password", enter("12345"));
		assertEquals("Incorrect Password", enter("QAQ624028957351391ZA6"));

		Database db = new Database(context);
		db.open();
		db.insertOtpTable("QAQ624028957351391ZA7");
		db.close();
		assertEquals("OTP is already used by device", enter("QAQ624028957351391ZA7"));
		assertFalse(pref.getBoolean(OtpVerification.OTP_CALL, false));
	}
}

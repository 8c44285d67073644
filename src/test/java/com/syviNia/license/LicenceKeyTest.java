package com.syviNia.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syviNia.adp.work.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSmsManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import java.io.ByteArrayOutputStream;

/** Licence key entry, its local check and SMS activation with the server's reply SMS. */
@RunWith(RobolectricTestRunner.class)
public class LicenceKeyTest {

	private static final String SERVER_NUMBER = "+15555550100";
	private Application app;
	private boolean cacheEnabled;

	@Before
	public void firstRun() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FirstRun.accept();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		// The phone's SMS service, which the platform's SmsManager.divideMessage asks for the subscription.
		ISms isms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getReturnType() == int.class ? (Object) 1
						: method.getReturnType() == boolean.class ? (Object) false : null);
		cacheEnabled = ReflectionHelpers.getStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled");
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", isms);
	}

	@After
	public void noSmsService() {
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", null);
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", cacheEnabled);
	}

	/** The launcher's Licence key button, the form, then the key screen. */
	private Activity keyScreen() {
		Activity license = Robolectric.buildActivity(License.class).setup().get();
		while (shadowOf(license).getNextStartedActivity() != null) {
		}
		license.findViewById(R.id.btn_licenseKey).performClick();
		Intent intent = shadowOf(license).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra(License.ACTIVATION_USING, 0));
		Activity form = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.etMobileNumber)).setText("5550100");
		((EditText) form.findViewById(R.id.etServer)).setText("127.0.0.1");
		((EditText) form.findViewById(R.id.etPort)).setText("8080");
		form.findViewById(R.id.btn_activate).performClick();
		return form;
	}

	@Test
	public void smsActivationSendsTheRequestAndTheServersErrorReplyIsShown() throws Exception {
		// The key this installation holds (made by its own first run), typed as a user types it.
		String key = PreferenceManager.getDefaultSharedPreferences(app).getString("ktlk", null);
		Activity form = keyScreen();
		EditText etKey = (EditText) form.findViewById(R.id.et_key);
		type(etKey, key.replace("-", "").toLowerCase());
		assertEquals(key, etKey.getText().toString());
		form.findViewById(R.id.btn_activate).performClick();
		((RadioButton) form.findViewById(R.id.rbSMS)).setChecked(true);
		form.findViewById(R.id.btn_activate).performClick();

		Intent connect = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(2, connect.getIntExtra("method", 0));
		Activity popup = Robolectric.buildActivity(ConnectToServer.class, connect).setup().get();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		for (long end = System.currentTimeMillis() + 10000;
				sms.getLastSentMultipartTextMessageParams() == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
		}
		ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
		assertEquals(SERVER_NUMBER, sent.getDestinationAddress());
		sent.getSentIntents().get(0).send(Activity.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.sms_sent_successfully_activation_will_be_processed_as_soon_as_server_response_),
				((TextView) popup.findViewById(R.id.tvMessage)).getText().toString());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("lastSMSSent"));

		Intent reply = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu(SERVER_NUMBER, "error=1005") }).putExtra("format", "3gpp");
		app.sendOrderedBroadcast(reply, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(TimeExpiredPopUp.class.getName(), shown.getComponent().getClassName());
		Activity expired = Robolectric.buildActivity(TimeExpiredPopUp.class, shown).setup().get();
		assertEquals(app.getString(R.string.invalid_license_key),
				((TextView) expired.findViewById(R.id.tvTimeExpired)).getText().toString());
	}

	@Test
	public void theKeyFieldTakesOnlyLettersAndAWrongKeyIsRefusedLocally() {
		Activity form = keyScreen();
		EditText etKey = (EditText) form.findViewById(R.id.et_key);
		type(etKey, "abcd1");
		assertEquals("ABCD", etKey.getText().toString());
		assertFalse(form.findViewById(R.id.btn_activate).isEnabled());

		type(etKey, "efghijklmnopqrstuvwxyzabcd");
		assertEquals("ABCD-EFGH-IJKL-MNOP-QRST-UVWX-YZAB-CD", etKey.getText().toString());
		assertTrue(form.findViewById(R.id.btn_activate).isEnabled());
		form.findViewById(R.id.btn_activate).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(app.getString(R.string.key_you_have_entered_is_not_a_valid_license_key_),
				shadowOf(dialog).getMessage().toString());
	}

	/** Key by key, as the keyboard edits the field's text in place. */
	private static void type(EditText field, String keys) {
		for (char c : keys.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	/** An SMS-DELIVER PDU (GSM 7-bit) from an international number. */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String digits = from.substring(1);
		out.write(0);
		out.write(0x04);
		out.write(digits.length());
		out.write(0x91);
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		}
		out.write(0);
		out.write(0);
		out.write(new byte[] { 0x62, 0x21, 0x61, 0x70, 0x32, 0x00, 0x00 }, 0, 7);
		out.write(text.length());
		int bits = 0;
		int value = 0;
		for (char c : text.toCharArray()) {
			value |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(value & 0xff);
				value >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			out.write(value & 0xff);
		}
		return out.toByteArray();
	}
}

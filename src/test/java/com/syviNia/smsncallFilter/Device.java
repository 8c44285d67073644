package com.syviNia.smsncallFilter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;

import com.syviNia.license.EscanEncoder;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;

import standin.DevicePhoneProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up, not a test: the prefs a finished enrolment leaves, the device's contacts and call
 * log (stand-in provider), SMS PDUs as the network delivers them, and a TelecomManager that counts
 * ended calls.
 */
public final class Device {

	private Device() {
	}

	public static void enrolled(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("cn_dsa", EscanEncoder.androidEncode("1234"))
				.putString("itfs", EscanEncoder.androidEncode(String.valueOf(System.currentTimeMillis() - 86400000L)))
				.putString("server_name", "127.0.0.1").putString("user_mobile_number", "5550100")
				.putBoolean("IS_LICENSE_N_MANAGE", true).commit();
		Robolectric.setupContentProvider(DevicePhoneProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(DevicePhoneProvider.class, CallLog.AUTHORITY);
	}

	public static void contact(Context context, String name, String number) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
	}

	public static void loggedCall(Context context, String number, int type) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A GSM SMS-DELIVER PDU from an international number, text in the 7-bit alphabet (ASCII letters). */
	public static byte[] smsPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no SMSC address
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(from.length());
		pdu.write(0x91);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0); // protocol
		pdu.write(0); // 7-bit alphabet
		byte[] time = { 0x62, 0x21, 0x61, 0x70, 0x32, 0x00, 0x00 };
		pdu.write(time, 0, time.length);
		pdu.write(text.length());
		int bits = 0, value = 0;
		for (char c : text.toCharArray()) {
			value |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(value & 0xff);
				value >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			pdu.write(value & 0xff);
		}
		return pdu.toByteArray();
	}

	/**
	 * The platform's Activity.showDialog, which calls onCreateDialog(int, Bundle) (the one the list
	 * pages override); Robolectric's own calls only onCreateDialog(int). removeDialog goes with it.
	 */
	@Implements(Activity.class)
	public static class PlatformDialogs extends ShadowActivity {
		@Override
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return Shadow.directlyOn(realActivity, Activity.class, "showDialog", ClassParameter.from(int.class, id),
					ClassParameter.from(Bundle.class, args));
		}

		@Override
		@Implementation
		protected void removeDialog(int id) {
			Shadow.directlyOn(realActivity, Activity.class, "removeDialog", ClassParameter.from(int.class, id));
		}
	}

	/** TelecomManager whose endCall counts the calls ended. */
	@Implements(TelecomManager.class)
	public static class CountingTelecom extends ShadowTelecomManager {
		public static int ended;

		@Override
		@Implementation
		public boolean endCall() {
			ended++;
			return true;
		}
	}
}

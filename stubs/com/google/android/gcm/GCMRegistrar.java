/*
 * Stand-in for the push-messaging client library (the old cloud-messaging registrar).
 * No push service exists on this machine: register() makes a registration id of its own, keeps it in
 * the registrar's preferences and hands it to the app's GCMIntentService, as the push service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** The host always offers the push service. */
	public static void checkDevice(Context context) {
	}

	/** The manifest must declare the app's GCMIntentService. */
	public static void checkManifest(Context context) {
		Intent service = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setClassName(context,
				context.getPackageName() + ".GCMIntentService");
		if (context.getPackageManager().resolveService(service, 0) == null) {
			throw new IllegalStateException("No GCMIntentService declared for " + context.getPackageName());
		}
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		if (regId.length() == 0) {
			regId = UUID.randomUUID().toString().replace("-", "");
			prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		}
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}

/*
 * Stand-in for the push-messaging client library's base service. It turns the intents that the
 * push service sends (registration results and messages) into the callbacks of the app's subclass.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_TOTAL_DELETED = "total_deleted";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String error = intent.getStringExtra(EXTRA_ERROR);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			if (error != null) {
				if (onRecoverableError(context, error)) {
					onError(context, error);
				}
			} else if (unregistered != null) {
				GCMRegistrar.setRegisteredOnServer(context, false);
				onUnregistered(context, unregistered);
			} else {
				onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
			}
		} else if (ACTION_MESSAGE.equals(intent.getAction())) {
			String deleted = intent.getStringExtra(EXTRA_TOTAL_DELETED);
			if (deleted != null) {
				onDeletedMessages(context, Integer.parseInt(deleted));
			} else {
				onMessage(context, intent);
			}
		}
	}
}

package com.syviNia.antiTheft;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.syviNia.adp.work.R;
import com.syviNia.antiTheftCloud.AntiTheftFunctioning;
import com.syviNia.antiTheftCloud.Block;
import com.syviNia.antiTheftCloud.MyLocation;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.communication.Events;
import com.syviNia.license.EscanEncoder;

import java.text.DecimalFormat;

/**
 * Carries out the anti-theft commands that arrive by SMS. A command SMS holds the command word and
 * the application's secret code, separated by blanks, for example "BLOCK 1234". The words are
 * BLOCK, UNBLOCK, SCREAM, WIPE and LOCATE, in any letter case. Any other SMS, or a wrong secret
 * code, is left alone.
 * BLOCK, UNBLOCK and SCREAM need anti-theft to be on (block_state), WIPE needs data wipe to be on
 * and LOCATE needs GPS find to be on. LOCATE answers the sender with an SMS holding the position.
 */
public class AntiTheftBroadcast extends BroadcastReceiver {

	private static final String TAG = "AntiTheftBroadcast";
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	private static final String COMMAND_BLOCK = "BLOCK";
	private static final String COMMAND_UNBLOCK = "UNBLOCK";
	private static final String COMMAND_SCREAM = "SCREAM";
	private static final String COMMAND_WIPE = "WIPE";
	private static final String COMMAND_LOCATE = "LOCATE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!SMS_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.get("pdus") == null) {
			return;
		}

		// reading sender and the complete text of the SMS
		Object[] pdusObj = (Object[]) bundle.get("pdus");
		String format = bundle.getString("format");
		String sender = null;
		StringBuilder smsText = new StringBuilder();
		for (int i = 0; i < pdusObj.length; i++) {
			SmsMessage message;
			if (format != null) {
				message = SmsMessage.createFromPdu((byte[]) pdusObj[i], format);
			} else {
				message = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
			}
			if (message == null) {
				continue;
			}
			if (sender == null) {
				sender = message.getDisplayOriginatingAddress();
			}
			smsText.append(message.getDisplayMessageBody());
		}

		String[] words = smsText.toString().trim().split("\\s+");
		if (words.length != 2) {
			return;
		}
		String command = words[0].toUpperCase();
		if (!command.equals(COMMAND_BLOCK) && !command.equals(COMMAND_UNBLOCK)
				&& !command.equals(COMMAND_SCREAM) && !command.equals(COMMAND_WIPE)
				&& !command.equals(COMMAND_LOCATE)) {
			return;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// without a secret code no command can be proven
		if (!pref.contains("cn_dsa")) {
			WriteLogToFile.write_general_log("AntiTheftBroadcast - no secret code set, " + command + " ignored", context);
			return;
		}
		String secretCode = EscanEncoder.androidDecode(pref.getString("cn_dsa", null));
		if (!words[1].equals(secretCode.trim())) {
			WriteLogToFile.write_general_log("AntiTheftBroadcast - wrong secret code for " + command, context);
			return;
		}

		// the command SMS holds the secret code: keep it out of the inbox where the platform allows
		if (isOrderedBroadcast()) {
			abortBroadcast();
		}
		WriteLogToFile.write_general_log("AntiTheftBroadcast - command " + command + " from " + sender, context);
		executeCommand(context.getApplicationContext(), command, sender, pref);
	}

	private void executeCommand(Context context, String command, String sender, SharedPreferences pref) {
		AntiTheftFunctioning antiTheftFunctioning = new AntiTheftFunctioning(context);
		Events events = new Events(context);
		boolean antiTheftOn = pref.getBoolean(Block.KEY_ENABLE_BLOCK, false);

		if (command.equals(COMMAND_BLOCK)) {
			if (!antiTheftOn) {
				WriteLogToFile.write_general_log("AntiTheftBroadcast - anti-theft is off, block skipped", context);
				return;
			}
			boolean locked;
			try {
				locked = antiTheftFunctioning.onBlockMessageUsingDeviceAdmin();
			} catch (Exception e) {
				Log.v(TAG, "Error on Block: " + e);
				locked = false;
			}
			if (locked) {
				events.eventAntiTheftLock();
			} else {
				events.eventAntiTheftLockUnsuccessful();
			}
		} else if (command.equals(COMMAND_UNBLOCK)) {
			if (!antiTheftOn) {
				WriteLogToFile.write_general_log("AntiTheftBroadcast - anti-theft is off, unblock skipped", context);
				return;
			}
			try {
				antiTheftFunctioning.onUnBlockMessageUsingDeviceAdmin();
			} catch (Exception e) {
				Log.v(TAG, "Error on Unblock: " + e);
			}
		} else if (command.equals(COMMAND_SCREAM)) {
			if (!antiTheftOn) {
				WriteLogToFile.write_general_log("AntiTheftBroadcast - anti-theft is off, scream skipped", context);
				return;
			}
			events.eventAntiTheftScream();
			antiTheftFunctioning.scream(context);
		} else if (command.equals(COMMAND_WIPE)) {
			if (!pref.getBoolean(Data_wipe_preference.KEY_ENABLE_DATA_WIPE, false)) {
				WriteLogToFile.write_general_log("AntiTheftBroadcast - data wipe is off, wipe skipped", context);
				return;
			}
			boolean wiped;
			try {
				wiped = antiTheftFunctioning.onWipeDataMessage();
			} catch (Exception e) {
				Log.v(TAG, "Error on wipe: " + e);
				wiped = false;
			}
			if (wiped) {
				events.eventAntiTheftWipe();
			} else {
				events.eventAntiTheftWipeUnsuccessful();
			}
		} else if (command.equals(COMMAND_LOCATE)) {
			if (!pref.getBoolean(Locate.KEY_ENABLE_GPS, false)) {
				WriteLogToFile.write_general_log("AntiTheftBroadcast - GPS find is off, locate skipped", context);
				return;
			}
			antiTheftFunctioning.locate(new SmsLocationResult(context, sender), 0);
		}
	}

	/**
	 * Answers a LOCATE command: records the position, sends it to the sender by SMS and, when a
	 * locate e-mail address is set, has EmailSendActivity mail it.
	 */
	private static class SmsLocationResult extends MyLocation.LocationResult {
		private final Context context;
		private final String sender;

		SmsLocationResult(Context context, String sender) {
			this.context = context;
			this.sender = sender;
		}

		@Override
		public void gotLocation(Location location, int syncId) {
			Events events = new Events(context);
			if (location == null) {
				WriteLogToFile.write_general_log("AntiTheftBroadcast - location not found", context);
				events.eventAntiTheftLocationUnsuccessful();
				return;
			}
			DecimalFormat df = new DecimalFormat("#.####");
			events.eventAntiTheftLocation(df.format(location.getLatitude()), df.format(location.getLongitude()));

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("latitude", String.valueOf(location.getLatitude()));
			editor.putString("longitude", String.valueOf(location.getLongitude()));
			editor.commit();

			String mapsUrl = "http://maps.google.com/maps?q=" + location.getLatitude() + ","
					+ location.getLongitude();
			if (sender != null) {
				try {
					SmsManager.getDefault().sendTextMessage(sender, null,
							context.getString(R.string.this_is_your_location) + " " + mapsUrl, null, null);
				} catch (Exception e) {
					WriteLogToFile.write_general_log("AntiTheftBroadcast - location SMS failed " + e.getMessage(), context);
				}
			}

			String email = pref.getString(EmailPopUp.EMAIL_ADDRESS_LOCATE, "");
			if (email.trim().length() != 0) {
				Intent mailIntent = new Intent(context, EmailSendActivity.class);
				mailIntent.putExtra("latitude", String.valueOf(location.getLatitude()));
				mailIntent.putExtra("longitude", String.valueOf(location.getLongitude()));
				mailIntent.putExtra("from_locate", true);
				context.startService(mailIntent);
			}
		}
	}

	/**
	 * Removes every calendar, and with it its events, from the calendar provider. Nothing happens
	 * when the device has no calendar provider.
	 */
	public static void deleteAllCalendar(Context context) {
		WriteLogToFile.write_general_log("AntiTheftBroadcast - delete all calendars", context);
		ContentResolver contentResolver = context.getContentResolver();
		Uri calendars = Uri.parse(AntiTheftFunctioning.URI_CONTENT_CALENDAR_EVENTS);
		Cursor cursor = contentResolver.query(calendars, new String[] { "_id" }, null, null, null);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			contentResolver.delete(ContentUris.withAppendedId(calendars, cursor.getLong(0)), null, null);
		}
		cursor.close();
	}
}

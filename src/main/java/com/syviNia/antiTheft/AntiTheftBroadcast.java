package com.syviNia.antiTheft;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.syviNia.antiTheftCloud.AntiTheftFunctioning;
import com.syviNia.antiTheftCloud.CommonUtilities;
import com.syviNia.antiTheftCloud.MainIntentService;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.license.EscanEncoder;

/**
 * Carries out the anti-theft commands that arrive by SMS. A command SMS holds the command word and
 * the application's secret code, separated by blanks, for example "BLOCK 1234". The words are
 * BLOCK, UNBLOCK, SCREAM, WIPE and LOCATE, in any letter case. Any other SMS, or a wrong secret
 * code, is left alone.
 * The command runs in MainIntentService as the server's commands do: all of them need anti-theft
 * to be on (block_state), WIPE also needs data wipe to be on and LOCATE GPS find. LOCATE records the
 * position and sends it to the locate e-mail address.
 */
public class AntiTheftBroadcast extends BroadcastReceiver {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	private static final String COMMAND_BLOCK = "BLOCK";
	private static final String COMMAND_UNBLOCK = "UNBLOCK";
	private static final String COMMAND_SCREAM = "SCREAM";
	private static final String COMMAND_WIPE = "WIPE";
	private static final String COMMAND_LOCATE = "LOCATE";
	/** An SMS command has no server sync id. */
	private static final String SMS_SYNC_ID = "0";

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
		String sender = null;
		StringBuilder smsText = new StringBuilder();
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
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
		executeCommand(context.getApplicationContext(), command, pref);
	}

	/**
	 * Hands the command to MainIntentService, which carries it out as it does the server's commands
	 * (only while anti-theft is on). WIPE needs data wipe to be on and LOCATE needs GPS find to be on.
	 */
	private void executeCommand(Context context, String command, SharedPreferences pref) {
		int mainCommand;
		if (command.equals(COMMAND_BLOCK)) {
			mainCommand = MainIntentService.BLOCK;
		} else if (command.equals(COMMAND_UNBLOCK)) {
			mainCommand = MainIntentService.UNBLOCK;
		} else if (command.equals(COMMAND_SCREAM)) {
			mainCommand = MainIntentService.SCREAM;
		} else if (command.equals(COMMAND_WIPE)) {
			if (!pref.getBoolean(Data_wipe_preference.KEY_ENABLE_DATA_WIPE, false)) {
				WriteLogToFile.write_general_log("AntiTheftBroadcast - data wipe is off, wipe skipped", context);
				return;
			}
			mainCommand = MainIntentService.WIPE;
		} else {
			if (!pref.getBoolean(Locate.KEY_ENABLE_GPS, false)) {
				WriteLogToFile.write_general_log("AntiTheftBroadcast - GPS find is off, locate skipped", context);
				return;
			}
			mainCommand = MainIntentService.LOCATE;
		}
		CommonUtilities.callMainIntentService(context, mainCommand, SMS_SYNC_ID);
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

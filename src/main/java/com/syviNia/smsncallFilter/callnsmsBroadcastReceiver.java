package com.syviNia.smsncallFilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

/**
 * The incoming call and SMS filter. Phone-state changes go to CallBlockerService; an incoming SMS
 * is checked here against the black and white lists in the filter mode chosen on mainFilterPage
 * ("blacklist", "whitelist" or "both"; any other mode lets everything through).
 */
public class callnsmsBroadcastReceiver extends BroadcastReceiver {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final String UNKNOWN_NUMBER = "UNKNOWN NUMBER";

	private static final int ALLOW = 0;
	private static final int BLOCK = 1;
	private static final int ALLOW_WITH_POPUP = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String mode = pref.getString(mainFilterPage.KEY_MODE, "both");

		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				// idle shows the pop-ups queued while the phone rang
				new CallBlockerService(context).start(intent, mode);
			} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
					&& intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
				// Only ringing is filtered: off-hook also comes for outgoing calls. A ringing
				// broadcast without the number extra is the copy sent to apps that may not read
				// it; the copy with the number follows. CallBlockerService reads "number".
				intent.putExtra("number", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
				new CallBlockerService(context).start(intent, mode);
			}
		} else if (SMS_RECEIVED.equals(intent.getAction())) {
			filterSms(context, intent, mode);
		}
	}

	private void filterSms(Context context, Intent intent, String mode) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.get("pdus") == null) {
			return;
		}
		if (!mode.equals("blacklist") && !mode.equals("whitelist") && !mode.equals("both")) {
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
		if (sender == null || sender.trim().length() == 0) {
			sender = UNKNOWN_NUMBER;
		}
		String text = smsText.toString();
		WriteLogToFile.write_general_log("callnsmsBroadcastReceiver - sms from " + sender, context);

		int decision = checkIfHasToBeBlocked(context, sender, text, mode);
		if (decision == BLOCK) {
			// keeps the SMS from the inbox on platforms that deliver it as an ordered broadcast
			if (isOrderedBroadcast()) {
				abortBroadcast();
			}
			Database database = new Database(context);
			database.open();
			database.insertIntoFilterLog(sender, Database.SMS);
			database.close();
			commonGlobalVariables.callNSMSNotification(context,
					String.format(context.getString(R.string.sms_blocked_from_s), sender));
		} else if (decision == ALLOW_WITH_POPUP) {
			Intent popUp = new Intent(context, BlockPopUp.class);
			popUp.putExtra("type", "sms");
			popUp.putExtra("phone_number", sender);
			popUp.putExtra("sms_text", text);
			popUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			popUp.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(popUp);
		}
	}

	/**
	 * Same order of checks as CallBlockerService for calls. The SMS rules that can match are:
	 * sender with keyword, sender only, a calls-and-SMS entry for the sender, and keyword only.
	 */
	private int checkIfHasToBeBlocked(Context context, String sender, String text, String mode) {
		Database database = new Database(context);
		database.open();
		int[] results = new int[] { database.CheckSmsInTextFilters(sender, text),
				database.CheckSmsInAny(sender), database.BothEntryPresent(sender),
				database.checkSmsTextInAny(text) };
		database.close();

		boolean inWhitelist = false;
		boolean inBlacklist = false;
		for (int result : results) {
			if (result == Database.IS_PRESENT_IN_WHITELIST) {
				inWhitelist = true;
				break;
			} else if (result == Database.IS_PRESENT_IN_BLACKLIST) {
				inBlacklist = true;
				break;
			}
		}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		boolean blockNonNumeric = sp.getBoolean(mainFilterPage.KEY_BLOCK_NON_NUMERIC, false);
		boolean nonNumericBlocked = blockNonNumeric && !sender.matches("^\\+?\\d+");

		if (mode.equals("blacklist")) {
			return (inBlacklist || nonNumericBlocked) ? BLOCK : ALLOW;
		} else if (mode.equals("whitelist")) {
			return (inWhitelist || isContact(context, sender)) ? ALLOW : BLOCK;
		}
		// both: senders matching no rule are asked about
		if (inWhitelist) {
			return ALLOW;
		} else if (inBlacklist) {
			return BLOCK;
		} else if (isContact(context, sender)) {
			return ALLOW;
		} else if (nonNumericBlocked) {
			return BLOCK;
		} else if (sender.equals(UNKNOWN_NUMBER)) {
			return ALLOW;
		}
		return ALLOW_WITH_POPUP;
	}

	/**
	 * True only when the "allow_contacts" preference is on and the sender is a saved contact.
	 */
	private boolean isContact(Context context, String sender) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (!sp.getBoolean(mainFilterPage.KEY_ALLOW_CONTACTS, false)) {
			return false;
		}
		Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(sender));
		Cursor cur = context.getContentResolver().query(phoneUri,
				new String[] { ContactsContract.Data.DISPLAY_NAME }, null, null, null);
		if (cur == null) {
			return false;
		}
		boolean present = cur.getCount() > 0;
		cur.close();
		return present;
	}
}

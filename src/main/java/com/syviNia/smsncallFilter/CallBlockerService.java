/*
 * Decides for each phone-state broadcast whether an incoming call is blocked, let through, or let
 * through with a pop-up, according to the mode string "blacklist", "whitelist" or "both". start is
 * the entry point: an idle state starts the queued pop-ups, and any other state reads the number,
 * opens the Database field used by checkIfHasToBeBlocked, acts on the verdict and closes the
 * database again. Blocking reaches the hidden telephony object by reflection and ends the call,
 * then records the number in the filter log and posts a notification. The pop-up list is static,
 * so intents queued while a call rings survive until a later idle broadcast, even in a new
 * instance.
 */
package com.syviNia.smsncallFilter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.ITelephonyMSim;
import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Events;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class CallBlockerService {
	private Context context;

	/**
	 * Placeholder used when the intent has no usable number, so every later check gets a non-null
	 * string.
	 */
	private final static String UNKNOWN_NUMBER = "UNKNOWN NUMBER";

	private static final String TAG = "CallBlockerService";

	private Database database;

	private String mode_active;

	String phone_number;
	/**
	 * The three verdicts of checkIfHasToBeBlocked; start branches on them.
	 */
	private static final int BLOCK = 0;

	private static final int UNBLOCK = 1;
	private static final int UNBLOCK_WITH_POPUP = 2;
	// Pop-up intents held until the phone returns to idle
	private static final ArrayList<Intent> intentList = new ArrayList<Intent>();
	public CallBlockerService(Context context) {
		this.context = context;
	}

	/**
	 * Looks up getITelephony, then getITelephonyMSim, on the TelephonyManager's runtime class. If
	 * neither exists it logs the declared methods and returns. The stub is invoked and cast to
	 * ITelephony; a failed cast sends control to the dual-SIM branches. Every Exception is caught
	 * and logged, so the caller only learns the outcome from the log.
	 */
	public void blockCall() {
		WriteLogToFile.write_general_log("CallBlockerService- block call", context);
		Object telephonyStub = null;
		String androidVersion = Build.VERSION.RELEASE;
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// ForName on the runtime class name gives the concrete manager class, whose declared
			// methods include the hidden ones searched below.
			Class<?> TelSrvManagerClass = Class.forName(telMgr.getClass()
					.getName());
			Method TelSrvMthd = null;
			WriteLogToFile.write_general_log(context);
			try {
				TelSrvMthd = TelSrvManagerClass.getDeclaredMethod("getITelephony");
				WriteLogToFile.write_general_log(context);
			} catch (Exception e) {
				WriteLogToFile.write_general_log(e.getMessage(), context);
				try {
					TelSrvMthd = TelSrvManagerClass
							.getDeclaredMethod("getITelephonyMSim");
					WriteLogToFile.write_general_log(context);
				} catch (Exception ex) {
					Method mthds[] = TelSrvManagerClass.getDeclaredMethods();
					String str = null;
					
					for (int i = 0; i < mthds.length; i++)
						str += mthds[i].toString() + "\n";
					WriteLogToFile.write_general_log(str, context);
					return;
				}

			}
			// setAccessible lets invoke succeed even when the declared method is not public.
			TelSrvMthd.setAccessible(true);
			WriteLogToFile.write_general_log(context);
			telephonyStub = TelSrvMthd.invoke(telMgr);
			WriteLogToFile.write_general_log(context);
			ITelephony telSrv = null;

			try {
				// A ClassCastException here is what routes a dual-SIM stub into the catch block.
				telSrv = (ITelephony) telephonyStub;
				WriteLogToFile.write_general_log(context);
			} catch (Exception ex) {
				// Dual-SIM builds expose a different telephony interface
				if (Integer.parseInt(androidVersion.replace(".", "")) < 412) {
					com.android.internal.telephony.ITelephonyMSim telSrvms = null;
					try {
						telSrvms = (com.android.internal.telephony.ITelephonyMSim) telephonyStub;
						WriteLogToFile.write_general_log(context);
					} catch (Exception exc) {
						Method mthds[] = TelSrvManagerClass
								.getDeclaredMethods();
						String str = null;
						
						for (int i = 0; i < mthds.length; i++)
							str += mthds[i].toString() + "\n";
						WriteLogToFile.write_general_log(str, context);
						return;

					}
					try {
						boolean flag;
						// Tries subscription 0 first and returns with its result. If that throws,
						// it tries 4, 1 and 2 in turn; when one throws, the nested catch drops it
						// and retries the rest, ending with 2 alone.
						flag = telSrvms.endCall(0);
						WriteLogToFile.write_general_log(String.valueOf(flag), context);
						return;
					} catch (Exception e1) {
						try {
							telSrvms.endCall(4);
							telSrvms.endCall(1);
							telSrvms.endCall(2);
						} catch (Exception e2) {
							try {
								telSrvms.endCall(1);
								telSrvms.endCall(2);
							} catch (Exception e3) {
								telSrvms.endCall(2);
							}
						}
						WriteLogToFile.write_general_log(e1.getMessage(), context);
						Method mthds[] = telSrvms.getClass()
								.getDeclaredMethods();
						String str = null;
						
						for (int i = 0; i < mthds.length; i++)
							str += mthds[i].toString() + "\n";
						WriteLogToFile.write_general_log(str, context);
						return;
					}

				} else {
					com.android.internal.telephony.msim.ITelephonyMSim telSrvms = null;
					try {
						telSrvms = (com.android.internal.telephony.msim.ITelephonyMSim) telephonyStub;
						WriteLogToFile.write_general_log(context);
					} catch (Exception exc) {
						Method mthds[] = TelSrvManagerClass
								.getDeclaredMethods();
						String str = null;
						
						for (int i = 0; i < mthds.length; i++)
							str += mthds[i].toString() + "\n";
						WriteLogToFile.write_general_log(str, context);
						return;

					}
					try {
						boolean flag;
						// Same fallback as the older interface: 0 first, then 4, 1 and 2, each
						// failure dropping the earliest value.
						flag = telSrvms.endCall(0);

						WriteLogToFile.write_general_log(String.valueOf(flag), context);
						return;
					} catch (Exception e1) {
						try {
							telSrvms.endCall(4);
							telSrvms.endCall(1);
							telSrvms.endCall(2);
						} catch (Exception e2) {
							try {
								telSrvms.endCall(1);
								telSrvms.endCall(2);
							} catch (Exception e3) {
								telSrvms.endCall(2);
							}
						}
						WriteLogToFile.write_general_log(e1.getMessage(), context);
						Method mthds[] = telSrvms.getClass()
								.getDeclaredMethods();
						String str = null;
						
						for (int i = 0; i < mthds.length; i++)
							str += mthds[i].toString() + "\n";
						WriteLogToFile.write_general_log(str, context);
						return;
					}
				}
				
			}
			// Reached only when the cast to ITelephony succeeded; the call is then ended through
			// TelecomManager, and the stub is used only to list its methods if that fails.
			try {
				boolean flag;

				flag = ((android.telecom.TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();

				WriteLogToFile.write_general_log(String.valueOf(flag), context);
			} catch (Exception e1) {
				WriteLogToFile.write_general_log(e1.getMessage(), context);
				Method mthds[] = telSrv.getClass().getDeclaredMethods();
				String str = null;
				
				for (int i = 0; i < mthds.length; i++)
					str += mthds[i].toString() + "\n";
				WriteLogToFile.write_general_log(str, context);
			}
		} catch (Exception e) {
			WriteLogToFile.write_general_log(e.getLocalizedMessage(), context);
		}

	}

	/**
	 * Returns true only when the "allow_contacts" preference is on and a PhoneLookup query on the
	 * encoded number returns at least one row. With the preference off, no query runs and the
	 * result is false.
	 */
	private boolean checkContactExclusion(String phone_number) {
		WriteLogToFile.write_general_log("CallBlockerService- check exclu", context);
		boolean contact_present = false;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean exclude_contacts_filtering = sp.getBoolean("allow_contacts",
				false);

		if (exclude_contacts_filtering) {
			Uri phoneUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phone_number));
			Cursor cur = context.getContentResolver().query(phoneUri,
					new String[] { ContactsContract.Data.DISPLAY_NAME }, null,
					null, null);

			if (cur.getCount() > 0)

				contact_present = true;

			cur.close();
		}

		return contact_present;
	}

	/**
	 * True only for the placeholder number while non-numeric blocking is off, so in "both" mode an
	 * unknown caller gets through without a pop-up.
	 */
	private boolean checkForNullEntry(String phone_number) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean block_non_numeric = sp.getBoolean("block_non_numeric", false);
		if (!block_non_numeric && phone_number.equals(UNKNOWN_NUMBER))

			return true;
		else
			return false;
	}

	/**
	 * Needs the database opened by start. Code 2 from either lookup puts the number on the block
	 * side, and code 1 on the allow side. In "blacklist" mode, a block entry or non-numeric
	 * blocking gives BLOCK. In "whitelist" mode, an allow entry or a contact match gives UNBLOCK.
	 * In "both" mode the first match wins: allow entry, block entry, contact, non-numeric,
	 * placeholder. With no match the result is a pop-up; for example, an unlisted numeric
	 * non-contact "+123" gives UNBLOCK_WITH_POPUP. Any other mode gives UNBLOCK.
	 */
	private int checkIfHasToBeBlocked(String phone_number) {

		WriteLogToFile.write_general_log("CallBlockerService- check if to block", context);
		int block = UNBLOCK;

		int call_exists=database.callEntryPresent(phone_number);
		int both_exists=database.BothEntryPresent(phone_number);

		if (mode_active.equals("blacklist")) {
			block = UNBLOCK;
			
			if (call_exists==2 || both_exists==2)
			{
				block = BLOCK;
			}
				
			else if (checkNonNumericBlocking(phone_number)) {
				
				block = BLOCK;
			}

		}

		else if (mode_active.equals("whitelist")) {
			block = BLOCK;
			if (call_exists==1 ||both_exists==1)

				block = UNBLOCK;
			else if (checkContactExclusion(phone_number))
				
				block = UNBLOCK;

		}

		else if (mode_active.equals("both")) {
			block = UNBLOCK_WITH_POPUP;
			if (call_exists==1 || both_exists==1)
				block = UNBLOCK;
			else if (call_exists==2 ||both_exists==2)
			{
				block = BLOCK;
			}
				
			else if (checkContactExclusion(phone_number))
				block = UNBLOCK;
			else if (checkNonNumericBlocking(phone_number))
				block = BLOCK;
			else if (checkForNullEntry(phone_number))
				block = UNBLOCK;

		}

		return block;
	}

	/**
	 * True only when "block_non_numeric" is set and the number fails isNumeric, so "UNKNOWN
	 * NUMBER" is blocked but "+15551234" is not.
	 */
	private boolean checkNonNumericBlocking(String phone_number) {
		WriteLogToFile.write_general_log("CallBlockerService- check non num", context);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean block_non_numeric = sp.getBoolean("block_non_numeric", false);

		if (block_non_numeric && !isNumeric(phone_number))
			return true;
		else
			return false;

	}

	/**
	 * Uses its own Database instance, separate from the field, and logs with type 1, which
	 * FilterLog displays as a call.
	 */
	private void insertToDatabase(final String phone_number) {
		
		
		WriteLogToFile.write_general_log("CallBlockerService- insertDB", context);
		Database database = new Database(context);
		database.open();
		database.insertIntoFilterLog(phone_number, 1);
		database.close();

	}

	/**
	 * matches needs the whole string to fit: an optional leading plus, then one or more digits.
	 * "+12" passes; "12-3", "" and null fail.
	 */
	private boolean isNumeric(final String phone_number) {
		return phone_number != null ? phone_number.matches("^\\+?\\d+")
				: false;
	}


	public void start(final Intent intent, String mode) {
		WriteLogToFile.write_general_log("CallBlockerService- start", context);
		mode_active = mode;

		// On idle, the queued pop-ups are started from the last to the first and each is removed,
		// so each pop-up appears once, after the call ends.
		if (intent.hasExtra("state")
				&& intent.getStringExtra("state").equals(
						TelephonyManager.EXTRA_STATE_IDLE)) {
			
			for(int i = intentList.size()-1;i>=0;i--)
			{
				
				context.startActivity(intentList.get(i));
				
				  intentList.remove(i);
			}
		}

		else {
			// Sets the field read by checkIfHasToBeBlocked; it is closed at the end of this
			// branch.
			database =new Database(context);
			database.open();

			phone_number = intent.getStringExtra("number");

			if (phone_number == null || phone_number.trim().length() == 0)
				phone_number = UNKNOWN_NUMBER;
			WriteLogToFile.write_general_log("phone_number-" + phone_number, context);
			int block = checkIfHasToBeBlocked(phone_number);
			// The call is ended before the log insert and the notification, so those steps do not
			// delay the hang-up.
			if (block == BLOCK) {
				new Events(context);
				blockCall();
				
				insertToDatabase(phone_number);
				commonGlobalVariables.callNSMSNotification(context,String.format(
						context.getString(R.string.call_blocked_from_s),
						phone_number));
				
			} else if (block == UNBLOCK_WITH_POPUP) {
				new Events(context);
				Intent myIntent = new Intent(context, BlockPopUp.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "call");
				bundle.putString("phone_number", phone_number);
				myIntent.putExtras(bundle);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				// The pop-up is only queued here and is started on the next idle broadcast.
				// NEW_TASK is required to start an activity from a non-activity context.
				intentList.add(myIntent);
			}
			else if (block == UNBLOCK) {
				new Events(context);

			}

			database.close();
		}

	}
}

/*
 * Keeps the SIM watch settings in the default shared preferences. Enabling records the current
 * serial of both SIM slots and sets the enable flag, disabling clears only that flag, and a
 * separate helper stores the alert number. sendMessage always records a SIM watch event. After
 * that, while the watch is enabled, it texts the new serial to the stored number with a master or
 * slave template chosen by slot.
 */
package com.syviNia.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

public class SIMWatchMonitor {

	public static final String KEY_EMAIL_ID = "email_id";
	/**
	 * These keys hold the serials captured at enable time. The value is "UNKNOWN" when a slot's
	 * serial could not be read.
	 */
	public static final String FIRST_SIM_NUMBER = "first_sim_number";
	public static final String SECOND_SIM_NUMBER = "second_sim_number";
	public static final String KEY_MOBILE_NUMBER = "mobile_number";
	public static final String KEY_ENABLE_SIM_WATCH = "enable_sim_watch";

	Context context;

	public SIMWatchMonitor(Context c) {
		context = c;
	}

	/**
	 * Enables SIM watch
	 * 
	 * @param context
	 *            Context
	 */
	public static void enableSIMWatch(Context context) {
		TelephonyInfo tele;
		SharedPreferences prf = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prf.edit();
		String IMSI1=null;
		String IMSI2=null;
	
		try {
			 // If getInstance or either getter throws, the catch keeps any serial already read and
			 // sets the rest to "UNKNOWN". For example, if slot 1 reads and slot 2 throws, IMSI1
			 // keeps its value and IMSI2 becomes "UNKNOWN".
			 tele = TelephonyInfo.getInstance(context);
			 IMSI1 = tele.getsimSerial1();
			 IMSI2 = tele.getsimSerial2();
			 if(IMSI1==null){
					IMSI1="UNKNOWN";
				}
				if(IMSI2==null){
					IMSI2="UNKNOWN";
				}
		}catch(Exception ex){
			if(IMSI1==null){
				IMSI1="UNKNOWN";
			}
			if(IMSI2==null){
				IMSI2="UNKNOWN";
			}
		}
		WriteLogToFile.writeCommunicationLog("FIRST_SIM_NUMBER "+IMSI1+" SECOND_SIM_NUMBER"+IMSI2, context);
		Log.v("Set Sim", "FIRST_SIM_NUMBER "+IMSI1+" SECOND_SIM_NUMBER"+IMSI2);
		edit.putString(FIRST_SIM_NUMBER, IMSI1);
		edit.putString(SECOND_SIM_NUMBER, IMSI2);
		edit.putBoolean(KEY_ENABLE_SIM_WATCH, true);
		// Both serials and the flag go into one synchronous commit, so readers see them together.
		edit.commit();
	}

	/**
	 * Set mobile number for sending alerts
	 * 
	 * @param context
	 *            Context
	 * 
	 * @param mobile_number
	 *            String
	 */
	public static void SetMobileNumberToSIMWatch(Context context,
			String mobile_number) {
		SharedPreferences prf = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prf.edit();
		// No checks are made. A null number removes the key, and sendMessage then falls back to
		// its default.
		edit.putString(KEY_MOBILE_NUMBER, mobile_number);
		edit.commit();

	}

	/**
	 * Disables SIM watch
	 * 
	 * @param context
	 *            Context
	 */
	public static void disableSIMWatch(Context context) {
		SharedPreferences prf = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prf.edit();
		// Only the flag is cleared. The stored serials and the mobile number stay in place for a
		// later enable.
		edit.putBoolean(KEY_ENABLE_SIM_WATCH, false);
		edit.commit();
	}

	/**
	 * Send SMS to a given mobile number
	 * 
	 * @param context
	 *            Context
	 * @param newSIMSerial
	 *            String
	 * @param oldSIMSerial
	 *            String
	 * @param whichSIM
	 *            int
	 */
	public static void sendMessage(Context context, String newSIMSerial,
			String oldSIMSerial, int whichSIM) {
		String sendTo;
		SharedPreferences prf = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The SMS path defaults to "123456789" when no number is stored, while the event below
		// defaults to an empty string.
		sendTo = prf.getString(KEY_MOBILE_NUMBER, "123456789");
		Events eObj = new Events(context);
		// The event is raised before the enable flag is checked, so a SIM change is recorded even
		// while the watch is off.
		eObj.eventSIMWatch(whichSIM, newSIMSerial, oldSIMSerial,prf.getString(KEY_MOBILE_NUMBER, ""));

		if (sendTo != "123456789") {
			SharedPreferences mPref = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (mPref.getBoolean(KEY_ENABLE_SIM_WATCH, false)) {
				SmsManager sms = SmsManager.getDefault();
				// Slot 1 uses the master template and slot 2 the slave template, with the new
				// serial inserted by String.format. Any other slot number sends nothing. No
				// service centre or pending intents are given, so the result of the send is not
				// reported.
				if (whichSIM == 1) {
					sms.sendTextMessage(
							sendTo,
							null,
							String.format(context
									.getString(R.string.escan_mobile_security_your_master_sim_has_been_changed_imsi_sim_number_),
									newSIMSerial), null, null);
				} else if (whichSIM == 2) {
					sms.sendTextMessage(
							sendTo,
							null,
							String.format(context
									.getString(R.string.escan_mobile_security_your_slave_sim_has_been_changed_imsi_sim_number_),
									newSIMSerial), null, null);
				}
			}
		}
	}

}
